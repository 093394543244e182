/*
 * Opens a greenDAO database named cal_db through a lazily built singleton and offers queries for
 * question-bank rows, keywords, oral questions, exam papers and exam records. getInstance must run
 * before any other method, because it creates every DAO. Most question queries narrow rows by
 * chapter, subject or model. A model filter usually also accepts ModelType.ALL. insertExamRecord
 * saves a finished exam as one record plus one item per question, and listExamData reads those
 * items back onto question objects for review.
 */
package com.zalvizo.calapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.bean.enums.ModelType;
import com.zalvizo.calapp.bean.enums.SubjectType;
import com.zalvizo.calapp.model.DBExamList;
import com.zalvizo.calapp.model.DBExamListDao;
import com.zalvizo.calapp.model.DBExamRecord;
import com.zalvizo.calapp.model.DBExamRecordDao;
import com.zalvizo.calapp.model.DBExamRecordItem;
import com.zalvizo.calapp.model.DBExamRecordItemDao;
import com.zalvizo.calapp.model.DBOral;
import com.zalvizo.calapp.model.DBOralDao;
import com.zalvizo.calapp.model.DBQuestionBank;
import com.zalvizo.calapp.model.DBQuestionBankDao;
import com.zalvizo.calapp.model.DBShortWords;
import com.zalvizo.calapp.model.DBShortWordsDao;
import com.zalvizo.calapp.model.DaoMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBHelper {

    private DBQuestionBankDao questionBankDao;                    //题库
    private DBShortWordsDao shortWordsDao;                        //关键字
    private DBOralDao oralDao;
    private DBExamListDao examListDao;
    private DBExamRecordDao examRecordDao;
    private DBExamRecordItemDao examRecordItemDao;

    private static DBHelper instance;
    private static DaoMaster.DevOpenHelper helper;
    private static SQLiteDatabase db;
    private static DaoMaster daoMaster;

    private DBHelper() {
        super();
    }

    /**
     * Only the first call uses the context to open the database; later calls return the same
     * instance. Synchronized: start-up threads open it at the same time.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper();
            // greenDAO's DevOpenHelper drops and recreates every table when the schema version
            // rises, so stored rows do not survive a schema upgrade.
            helper = new DaoMaster.DevOpenHelper(context, "cal_db", null);
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            // Each DAO gets its own session with no identity scope, so two loads of the same key
            // return separate objects and an edit to one is not seen through the other until
            // saved.
            instance.questionBankDao = daoMaster.newSession(IdentityScopeType.None).getDBQuestionBankDao();
            instance.shortWordsDao = daoMaster.newSession(IdentityScopeType.None).getDBShortWordsDao();
            instance.oralDao = daoMaster.newSession(IdentityScopeType.None).getDBOralDao();
            instance.examListDao = daoMaster.newSession(IdentityScopeType.None).getDBExamListDao();
            instance.examRecordDao = daoMaster.newSession(IdentityScopeType.None).getDBExamRecordDao();
            instance.examRecordItemDao = daoMaster.newSession(IdentityScopeType.None).getDBExamRecordItemDao();
        }
        return instance;
    }

    //新增或更新试题
    public void insertQuestionBank(DBQuestionBank dbQuestionBank) {
        // insertOrReplace overwrites the whole row with the same key, so every field of the passed
        // object, even unset ones, replaces the stored values.
        questionBankDao.insertOrReplace(dbQuestionBank);
    }

    //更新试题
    public void updateQuestionBank(DBQuestionBank dbQuestionBank) {
        questionBankDao.update(dbQuestionBank);
    }

    //删除试题
    public void deleteQuestionBank(DBQuestionBank dbQuestionBank) {
        // Only the id is used, so the other fields of the argument do not matter.
        questionBankDao.deleteByKey(dbQuestionBank.getId());
    }

    //收藏试题
    public void collectionQuestionBank(DBQuestionBank dbQuestionBank) {
        // The row is reloaded by id, so only the IsDoWrong flag changes and other edits on the
        // argument are not saved; if no row has that id, load returns null and the next line
        // throws.
        DBQuestionBank db = questionBankDao.load(dbQuestionBank.getId());
        db.setIsDoWrong(1);
        questionBankDao.insertOrReplace(db);
    }

    //查询所有试题
    public List<DBQuestionBank> loadAll() {
        return questionBankDao.loadAll();
    }

    //根据章节查询试题，"20"或"21"时查询全部
    public List<DBQuestionBank> loadByType(String subject) {
        List<DBQuestionBank> list = new ArrayList<>();
        // "20" and "21" skip the filter and return every row; any other value is matched against
        // the Chapter column. A null subject throws NullPointerException at equals.
        if (subject.equals("20") || subject.equals("21")) {
            list = loadAll();
        } else {
            QueryBuilder<DBQuestionBank> questionBankQueryBuilder = questionBankDao.queryBuilder();
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Chapter.eq(subject));
            list = questionBankQueryBuilder.list();
        }
        return list;
    }

    //根据章节和模块查询试题，"20"或"21"时查询全部
    public List<DBQuestionBank> loadByType(String subject, String model) {
        List<DBQuestionBank> list = new ArrayList<>();
        if (subject.equals("20") || subject.equals("21")) {
            list = loadAll();
        } else {
            QueryBuilder<DBQuestionBank> questionBankQueryBuilder = questionBankDao.queryBuilder();
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Chapter.eq(subject));
            // A null or empty model leaves only the chapter filter; otherwise the model column
            // must be the given code or "100103" (ALL), e.g. model "100101" matches IN ("100101",
            // "100103").
            if (!TextUtils.isEmpty(model)) {
                List<String> modelList = new ArrayList<>();
                modelList.add(model);
                modelList.add(String.valueOf(ModelType.ALL.getValue()));
                questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Model.in(modelList));
            }
            list = questionBankQueryBuilder.list();
        }
        return list;
    }

    //加载模拟考试数据
    public List<DBQuestionBank> loadExam(String chapter, String model) {
        QueryBuilder<DBQuestionBank> questionBankQueryBuilder = questionBankDao.queryBuilder();
        // subject_type comes from the app's data keeper with default 0. For the dispatcher subject
        // (1003) the chapter argument is ignored and only the model filters rows.
        int subjectType= CalApplication.getDataKeeper().getInt("subject_type",0);
        if (subjectType!= SubjectType.DISPATCHER.getValue()) {
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Chapter.eq(chapter));
        }
        if (!TextUtils.isEmpty(model)) {
            List<String> modelList = new ArrayList<>();
            modelList.add(model);
            // The dispatcher model "100301" matches only itself, so rows tagged ALL are left out;
            // any other model also accepts "100103".
            if(!String.valueOf(ModelType.DISPATCHER.getValue()).equals(model)){
                modelList.add(String.valueOf(ModelType.ALL.getValue()));
            }
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Model.in(modelList));
        }
        return questionBankQueryBuilder.list();
    }


    //批量插入关键词
    public void insertAllShortWords(List<DBShortWords> list) {
        // The whole list is written in one transaction, replacing rows whose keys already exist.
        shortWordsDao.insertOrReplaceInTx(list);
    }

    //查询所有关键词
    public List<DBShortWords> getAllShortWords() {
        return shortWordsDao.loadAll();
    }


    //新增或更新口试题
    public void insertOral(DBOral dbOral) {
        oralDao.insertOrReplace(dbOral);
    }

    //更新口试题
    public void updateOral(DBOral dbOral) {
        oralDao.update(dbOral);
    }

    //删除口试题
    public void deleteOral(DBOral dbOral) {
        oralDao.deleteByKey(dbOral.getId());
    }

    //随机抽取口试题
    public List<DBOral> getOralBySubject(Integer subject, Integer model) {
        // Picks one random question from each of oral types 100101, 100102 and 100103 for the
        // subject, skipping a type with no rows, then adds two distinct random type 100104
        // questions. The result therefore holds between zero and five entries.
        QueryBuilder<DBOral> questionBankQueryBuilder = oralDao.queryBuilder();
        questionBankQueryBuilder.where(DBOralDao.Properties.Subject.eq(subject));
        questionBankQueryBuilder.where(DBOralDao.Properties.OralType.eq("100101"));

        List<DBOral> m1List = questionBankQueryBuilder.list();

        questionBankQueryBuilder = oralDao.queryBuilder();
        questionBankQueryBuilder.where(DBOralDao.Properties.Subject.eq(subject));
        questionBankQueryBuilder.where(DBOralDao.Properties.OralType.eq("100102"));

        List<DBOral> m2List = questionBankQueryBuilder.list();


        questionBankQueryBuilder = oralDao.queryBuilder();
        questionBankQueryBuilder.where(DBOralDao.Properties.Subject.eq(subject));
        questionBankQueryBuilder.where(DBOralDao.Properties.OralType.eq("100103"));


        List<DBOral> m3List = questionBankQueryBuilder.list();

        List<DBOral> list = new ArrayList<>();

        // Shuffling the list and then taking index 0 gives a uniform random pick.
        if (m1List != null && m1List.size() > 0) {
            Collections.shuffle(m1List);
            list.add(m1List.get(0));
        }
        if (m2List != null && m2List.size() > 0) {
            Collections.shuffle(m2List);
            list.add(m2List.get(0));
        }
        if (m3List != null && m3List.size() > 0) {
            Collections.shuffle(m3List);
            list.add(m3List.get(0));
        }
        // Integer compared with an int is unboxed, so this is a value comparison, and a null model
        // throws NullPointerException.
        if (model == ModelType.AV.getValue()) {
            questionBankQueryBuilder = oralDao.queryBuilder();
            questionBankQueryBuilder.where(DBOralDao.Properties.Subject.eq(subject));
            questionBankQueryBuilder.where(DBOralDao.Properties.OralType.eq("100104"));
            List<DBOral> m4List = questionBankQueryBuilder.list();
            // Needs at least two rows; with exactly one, no type 100104 question is added.
            if (m4List != null && m4List.size() > 1) {
                Collections.shuffle(m4List);
                list.add(m4List.get(0));
                list.add(m4List.get(1));
            }
        } else {
            questionBankQueryBuilder = oralDao.queryBuilder();
            questionBankQueryBuilder.where(DBOralDao.Properties.Subject.eq(subject));
            questionBankQueryBuilder.where(DBOralDao.Properties.OralType.eq("100104"));
            List<DBOral> m4List = questionBankQueryBuilder.list();
            if (m4List != null && m4List.size() > 1) {
                Collections.shuffle(m4List);
                list.add(m4List.get(0));
                list.add(m4List.get(1));
            }
        }
        return list;
    }

    //根据类型（科目，模块，章节）查询题目
    public List<DBQuestionBank> listQuestionByType(String subject, String model, String chapter, Integer isCollection, Integer isDoWrong) {

        QueryBuilder<DBQuestionBank> questionBankQueryBuilder = questionBankDao.queryBuilder();

        // Integer.parseInt throws NumberFormatException on non-numeric text; "0", like an empty or
        // null string, adds no filter. The same rule holds for model and chapter below.
        if (!TextUtils.isEmpty(subject) && (Integer.parseInt(subject)) != 0) {
            //科目
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Subject.eq(subject));
        }
        // As in loadByType, a given model also matches rows tagged ALL ("100103").
        if (!TextUtils.isEmpty(model) && (Integer.parseInt(model)) != 0) {
            //模块
            List<String> modelList = new ArrayList<>();
            modelList.add(model);
            modelList.add(String.valueOf(ModelType.ALL.getValue()));
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Model.in(
                    modelList));
        }
        if (!TextUtils.isEmpty(chapter) && (Integer.parseInt(chapter)) != 0) {
            //章节
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.Chapter.eq(chapter));
        }
        // isCollection and isDoWrong are unboxed, so null throws NullPointerException; any value
        // other than 1 leaves that flag unfiltered.
        if (isCollection == 1) {
            //是否收藏
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.IsCollection.eq(isCollection));
        }
        if (isDoWrong == 1) {
            //错题库
            questionBankQueryBuilder.where(DBQuestionBankDao.Properties.IsDoWrong.eq(isDoWrong));
        }

        // Sorting by Id gives the same order on every call.
        questionBankQueryBuilder.orderAsc(DBQuestionBankDao.Properties.Id);

        return questionBankQueryBuilder.list();
    }


    //根据科目获得试卷
    public List<DBExamList> getListBySubject(Integer subject, int model) {
        QueryBuilder<DBExamList> questionBankQueryBuilder = examListDao.queryBuilder();
        questionBankQueryBuilder.where(DBExamListDao.Properties.Subject.eq(subject));
        // Model 0 returns every paper of the subject; otherwise papers for that model or for ALL
        // (100103) match.
        if (model != 0) {
            List<Integer> modelList = new ArrayList<>();
            modelList.add(model);
            modelList.add(ModelType.ALL.getValue());
            questionBankQueryBuilder.where(DBExamListDao.Properties.Model.in(modelList));
        }
        return questionBankQueryBuilder.list();
    }

    public void insertOrReplaceExamList(DBExamList dbExamList) {
        examListDao.insertOrReplace(dbExamList);
    }

    //插入考试记录
    public void insertExamRecord(DBExamRecord examRecord, List<DBQuestionBank> examData) {
        examRecordDao.insert(examRecord);


        // The record's id is found by reading back the row with the latest ExamTime. This expects
        // the new record to be the latest; otherwise the items attach to whichever record is.
        QueryBuilder<DBExamRecord> questionBankQueryBuilder = examRecordDao.queryBuilder();
        questionBankQueryBuilder.orderDesc(DBExamRecordDao.Properties.ExamTime).limit(1);
        DBExamRecord er = questionBankQueryBuilder.unique();
        for (DBQuestionBank question : examData) {
            DBExamRecordItem item = new DBExamRecordItem();
            item.setExamRecord(er);
            item.setExamRecordId(er.getId());
            item.setDbQuestionBankId(question.getId());
            // The answer and correctness are copied from the question objects, so callers must set
            // them on each question before calling.
            item.setIsRight(question.getIsRight());
            item.setSelectAnswer(question.getSelectAnswer());
            examRecordItemDao.insert(item);
        }
    }

    public DBExamList getExamList(Integer subject, Integer model, Integer chapter) {
        QueryBuilder<DBExamList> questionBankQueryBuilder = examListDao.queryBuilder();
        questionBankQueryBuilder.where(DBExamListDao.Properties.Subject.eq(subject));
        // Both comparisons unbox subject, so null throws NullPointerException. Only CAAC (1001)
        // filters by model, accepting the model or ALL; other subjects ignore model.
        if (subject == SubjectType.CAAC.getValue()) {
            List<Integer> modelList = new ArrayList<>();
            modelList.add(model);
            modelList.add(ModelType.ALL.getValue());
            questionBankQueryBuilder.where(DBExamListDao.Properties.Model.in(modelList));
        }
        // Dispatcher papers (1003) are not filtered by chapter. unique() returns null when nothing
        // matches and throws a greenDAO DaoException when more than one paper matches.
        if (subject != SubjectType.DISPATCHER.getValue()) {
            questionBankQueryBuilder.where(DBExamListDao.Properties.Chapter.eq(chapter));
        }
        return questionBankQueryBuilder.unique();
    }

    //查询考试记录
    public List<DBExamRecord> listExamRecord() {
        return examRecordDao.loadAll();
    }

    //查询最后一次考试记录
    public DBExamRecord getLastExamRecord(String chapter) {
        // Returns the newest record for the chapter by ExamTime, or null when the chapter has
        // none.
        QueryBuilder<DBExamRecord> questionBankQueryBuilder = examRecordDao.queryBuilder();
        questionBankQueryBuilder.where(DBExamRecordDao.Properties.Chapter.eq(chapter));
        questionBankQueryBuilder.orderDesc(DBExamRecordDao.Properties.ExamTime).limit(1);
        return questionBankQueryBuilder.unique();
    }

    //查询收藏数量
    public long getFavourCount() {
        // Counts rows whose IsCollection flag is exactly 1.
        QueryBuilder<DBQuestionBank> questionBankQueryBuilder = questionBankDao.queryBuilder();
        questionBankQueryBuilder.where(DBQuestionBankDao.Properties.IsCollection.eq(1));
        return questionBankQueryBuilder.count();
    }

    //查询错题数量
    public long getWrongCount() {
        QueryBuilder<DBQuestionBank> questionBankQueryBuilder = questionBankDao.queryBuilder();
        questionBankQueryBuilder.where(DBQuestionBankDao.Properties.IsDoWrong.eq(1));
        return questionBankQueryBuilder.count();
    }

    //查询考试次数
    public long examCount() {
        return examRecordDao.count();
    }

    //查询考试回顾数据
    public List<DBQuestionBank> listExamData(Integer id) {
        // Rebuilds a past exam: each stored item's question is loaded by id and given the recorded
        // answer, correctness and a done flag. These values live only on the returned objects and
        // are not written back. An item whose question row is gone makes load return null and
        // setIsDo throw.
        QueryBuilder<DBExamRecordItem> questionBankQueryBuilder = examRecordItemDao.queryBuilder();
        questionBankQueryBuilder.where(DBExamRecordItemDao.Properties.ExamRecordId.eq(id));

        List<DBExamRecordItem> item = questionBankQueryBuilder.list();
        List<DBQuestionBank> questionList = new ArrayList<>();
        if (item != null && item.size() > 0) {
            for (DBExamRecordItem i : item) {
                DBQuestionBank question = questionBankDao.load(i.getDbQuestionBankId());
                question.setIsDo(true);
                question.setSelectAnswer(i.getSelectAnswer());
                question.setIsRight(i.getIsRight());
                questionList.add(question);
            }
        }
        return questionList;
    }
}
